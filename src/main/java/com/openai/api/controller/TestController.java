/*
 * Serves test endpoints under /api/test: one echoes an HTML-escaped path value, and one fills the
 * BigDecimal amount columns of MerchantPrivatePrice rows from their integer counterparts.
 * migrateData loads the rows whose inputPriceB is 0, highest id first, passes each of four integer
 * fields through calculate, and saves each row by id. main is a standalone console check of the
 * same division and rounding steps.
 */
package com.openai.api.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.openai.api.domain.MerchantPrivatePrice;
import com.openai.api.mapper.MerchantKeyMapper;
import com.openai.api.mapper.MerchantPrivateKeyMapper;
import com.openai.api.mapper.MerchantPrivatePriceMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@RestController
@RequestMapping("/api/test")
public class TestController {

    private static final Logger log = LoggerFactory.getLogger(TestController.class);

    @Autowired
    private MerchantKeyMapper merchantKeyMapper;

    @Autowired
    private MerchantPrivateKeyMapper merchantPrivateKeyMapper;

    @Autowired
    private MerchantPrivatePriceMapper merchantPrivatePriceMapper;

    @GetMapping("/printName/{name}")
    public String printName(@PathVariable("name") String name) {
        // Escaping turns markup characters into entities, so a name such as <b> comes back as
        // &lt;b&gt; rather than as live HTML.
        return "hello " + HtmlUtils.htmlEscape(name);
    }

    /**
     * 将整数使用量换算为金额字段（除以 100）
     */
    @GetMapping("/migrateData")
    public String migrateData() {
        log.info("开始迁移数据：{}", LocalDateTime.now());
        LambdaQueryWrapper<MerchantPrivatePrice> queryWrapper = new LambdaQueryWrapper<>();
        // Only rows whose inputPriceB is exactly 0 match, so rows already holding a non-zero
        // amount are skipped on a rerun, and SQL comparison with 0 excludes rows where the column
        // is null. A row with inputPrice 0 converts to 0.000000 and so matches again on every run.
        queryWrapper.eq(MerchantPrivatePrice::getInputPriceB, 0);
        queryWrapper.orderByDesc(MerchantPrivatePrice::getId);
        List<MerchantPrivatePrice> merchantPrivatePrices = merchantPrivatePriceMapper.selectList(queryWrapper);
        for (MerchantPrivatePrice merchantPrivatePrice : merchantPrivatePrices) {
            // All four integer fields are unboxed, so each must be non-null for the row to
            // convert.
            Double inputPrice = merchantPrivatePrice.getInputPrice().doubleValue();
            BigDecimal inputPriceB = calculate(inputPrice);
            merchantPrivatePrice.setInputPriceB(inputPriceB);

            Double responsePrice = merchantPrivatePrice.getResponsePrice().doubleValue();
            BigDecimal responsePriceB = calculate(responsePrice);
            merchantPrivatePrice.setResponsePriceB(responsePriceB);

            Double totalPrice = merchantPrivatePrice.getTotalPrice().doubleValue();
            BigDecimal totalPriceB = calculate(totalPrice);
            merchantPrivatePrice.setTotalPriceB(totalPriceB);

            Double residuePrice = merchantPrivatePrice.getResiduePrice().doubleValue();
            BigDecimal residuePriceB = calculate(residuePrice);
            merchantPrivatePrice.setResiduePriceB(residuePriceB);

            merchantPrivatePriceMapper.updateById(merchantPrivatePrice);
        }
        log.info("完成迁移数据：{}", LocalDateTime.now());
        return "迁移完成";
    }

    /**
     * Divides by 100 as a double, converts through BigDecimal.valueOf, which uses the double's
     * shortest decimal string, then rounds toward positive infinity at 6 places. For example,
     * 18821 becomes 188.21 and is returned as 188.210000.
     */
    private BigDecimal calculate(Double price) {
        double value = price / 100;
        return BigDecimal.valueOf(value).setScale(6, RoundingMode.CEILING);
    }

    public static void main(String[] args) {
        Double totalPrice = 18821D;
        double totalValue = totalPrice / 100D;
        BigDecimal bigDecimal = BigDecimal.valueOf(totalValue).setScale(6, RoundingMode.CEILING);
        System.out.println(bigDecimal);

        Double totalPrice2 = 100d;
        double thirdValue = totalPrice2 / 3D;
        // 100/3 is 33.333333333333336 as a double, so rounding up at 6 places prints 33.333334.
        BigDecimal bigDecimal2 = BigDecimal.valueOf(thirdValue).setScale(6, RoundingMode.CEILING);
        System.out.println(bigDecimal2);
        System.out.println("----------------------------");

        Integer inputToken = 1000;
        // new BigDecimal(0.03) holds the exact binary value of the double, slightly below 0.03.
        // Dividing by 1000 terminates, so no MathContext is needed, and HALF_UP at 6 places gives
        // 0.000030, which is 0.030000 for 1000 tokens.
        BigDecimal four = new BigDecimal(0.03).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        System.out.println(four);
        BigDecimal input = new BigDecimal(inputToken).multiply(four).setScale(6, BigDecimal.ROUND_CEILING);
        System.out.println(input);

        // The same steps give 0.000003 and 0.003000 for 0.003, and 0.000015 and 0.015000 for
        // 0.015.
        BigDecimal three = new BigDecimal(0.003).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        System.out.println(three);
        BigDecimal threeinput = new BigDecimal(inputToken).multiply(three).setScale(6, BigDecimal.ROUND_CEILING);
        System.out.println(threeinput);
        BigDecimal threeT = new BigDecimal(0.015).divide(new BigDecimal(1000)).setScale(6, BigDecimal.ROUND_HALF_UP);
        System.out.println(threeT);
        BigDecimal threeTinput = new BigDecimal(inputToken).multiply(threeT).setScale(6, BigDecimal.ROUND_CEILING);
        System.out.println(threeTinput);

        // BigDecimal 精准度测试
        BigDecimal b1 = new BigDecimal(123.45);
        BigDecimal b2 = new BigDecimal(68.87);
        // The double constructor keeps binary error, so the exact sum is slightly above 192.32,
        // and HALF_UP at 6 places prints 192.320000.
        BigDecimal sum = b1.add(b2).setScale(6, BigDecimal.ROUND_HALF_UP);
        System.out.println(sum);
        // The exact difference is slightly below 54.58, and CEILING at 6 places rounds it up to
        // 54.580000.
        BigDecimal subtract = b1.subtract(b2).setScale(6, BigDecimal.ROUND_CEILING);
        System.out.println(subtract);

    }

}
