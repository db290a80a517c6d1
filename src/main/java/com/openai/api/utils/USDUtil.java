/*
 * Converts token counts to dollar costs for three model families, each with separate input and
 * output prices. Every method takes the same two steps: the price per thousand tokens is divided
 * by 1000 and rounded half-up to six places to give a per-token price, then the token count is
 * multiplied by that price and set to six places rounding toward positive infinity. A null token
 * count fails on unboxing.
 */
package com.openai.api.utils;

import java.math.BigDecimal;

public class USDUtil {

    /**
     * 请求-计算美金：gpt-4，1000 token 0.03， 输入
     */
    public static BigDecimal requestFourToken(Integer tokens) {
        // The double 0.03 is not exact in binary, and the six-place rounding is what brings the
        // per-token price to 0.000030; dividing by 1000 always terminates, so divide needs no
        // scale here.
        BigDecimal unitPrice = new BigDecimal(0.03).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        // The product of a whole number and a six-place price already has six places; 10 tokens
        // give 0.000300.
        return new BigDecimal(tokens).multiply(unitPrice).setScale(6, BigDecimal.ROUND_CEILING);
    }

    /**
     * 响应-计算美金：gpt-4，1000 token 0.06 ， 输出
     */
    public static BigDecimal responseFourToken(Integer tokens) {
        BigDecimal unitPrice = new BigDecimal(0.06).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        // For 18 tokens at the rounded per-token price 0.000060, the cost is 0.001080.
        return new BigDecimal(tokens).multiply(unitPrice).setScale(6, BigDecimal.ROUND_CEILING);
    }

    /**
     * 请求-计算美金：gpt-3.5-turbo，1000 token 0.0015， 输入
     */
    public static BigDecimal requestThreeToken(Integer tokens) {
        // Only this per-thousand constant differs from the other methods; both steps and both
        // roundings are the same.
        BigDecimal unitPrice = new BigDecimal(0.0015).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        return new BigDecimal(tokens).multiply(unitPrice).setScale(6, BigDecimal.ROUND_CEILING);
    }

    /**
     * 响应-计算美金：gpt-3.5-turbo，1000 token 0.002 ， 输出
     */
    public static BigDecimal responseThreeToken(Integer tokens) {
        BigDecimal unitPrice = new BigDecimal(0.002).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        return new BigDecimal(tokens).multiply(unitPrice).setScale(6, BigDecimal.ROUND_CEILING);
    }

    /**
     * 请求-计算美金：gpt-3.5-turbo-16k，1000 token 0.003， 输入
     */
    public static BigDecimal requestThreekToken(Integer tokens) {
        BigDecimal unitPrice = new BigDecimal(0.003).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        return new BigDecimal(tokens).multiply(unitPrice).setScale(6, BigDecimal.ROUND_CEILING);
    }

    /**
     * 响应-计算美金：gpt-3.5-turbo-16k，1000 token 0.004 ， 输出
     */
    public static BigDecimal responseThreekToken(Integer tokens) {
        BigDecimal unitPrice = new BigDecimal(0.004).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        return new BigDecimal(tokens).multiply(unitPrice).setScale(6, BigDecimal.ROUND_CEILING);
    }

    public static void main(String[] args) {
        Integer inputTokens = 10;
        Integer resTokens = 18;

        System.out.println("=========== 计算美金(gpt-4) ============");
        BigDecimal fourRequest = USDUtil.requestFourToken(inputTokens);
        System.out.println(fourRequest);
        BigDecimal fourResponse = USDUtil.responseFourToken(resTokens);
        System.out.println(fourResponse);

        System.out.println("=========== 算美金(gpt-3.5-turbo) ============");
        BigDecimal threeRequest = USDUtil.requestThreeToken(inputTokens);
        System.out.println(threeRequest);
        BigDecimal threeResponse = USDUtil.responseThreeToken(resTokens);
        System.out.println(threeResponse);

        System.out.println("=========== 计算美金(gpt-3.5-turbo-16k) ============");
        BigDecimal threekRequest = USDUtil.requestThreekToken(inputTokens);
        System.out.println(threekRequest);
        BigDecimal threekResponse = USDUtil.responseThreekToken(resTokens);
        System.out.println(threekResponse);
    }
}
