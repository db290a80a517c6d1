/*
 * Picks one key at random, with probability in proportion to its weight. The constructor sums the
 * weights once, and each select call draws a number from 1 to that sum and walks the list in
 * order, returning the first key whose running total reaches the draw.
 */
package com.openai.api.utils;

import com.openai.api.domain.MerchantKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KeySelectorUtil {
    private List<MerchantKey> keys;
    private Random rand;
    private int totalWeight;

    public KeySelectorUtil(List<MerchantKey> keys) {
        this.keys = keys;
        this.rand = new Random();
        this.totalWeight = 0;
        for (MerchantKey key : keys) {
            this.totalWeight += key.getWeight();
        }
    }

    public MerchantKey select() {
        // A zero sum would make nextInt throw, so the method returns null instead.
        if (this.totalWeight == 0) {
            return null;
        }
        // With weights 1, 2, 1 the sum is 4; a draw of 3 passes the running totals 1 and 3, so the
        // second key wins.
        int randNum = rand.nextInt(this.totalWeight) + 1;
        int accumulatedWeight = 0;
        for (MerchantKey key : keys) {
            accumulatedWeight += key.getWeight();
            if (accumulatedWeight >= randNum) {
                return key;
            }
        }
        return null;
    }

    public static void main(String[] args) {
        List<MerchantKey> keys  = new ArrayList<>();
        MerchantKey key1 = new MerchantKey();
        key1.setContent("11111111");
        key1.setWeight(1);

        MerchantKey key2 = new MerchantKey();
        key2.setContent("22222");
        key2.setWeight(1);

        MerchantKey key3 = new MerchantKey();
        key3.setContent("33333");
        key3.setWeight(1);

        keys.add(key1);
        keys.add(key2);
        keys.add(key3);

        KeySelectorUtil keySelectorUtil = new KeySelectorUtil(keys);

        for (int i=0; i<10; i++){
            MerchantKey select = keySelectorUtil.select();
            System.out.println(select.getWeight() + "======"+select.getContent());
        }
    }
}
