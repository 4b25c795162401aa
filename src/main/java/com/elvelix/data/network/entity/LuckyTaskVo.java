package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 请求 广告
 */
public class LuckyTaskVo {
    /**
     * Sent under "ads". Each item uses the same JSON names as LuckyTask.LuckyOffer.
     */
    @SerializedName("ads")
    List<LuckyItemInfo> luckyInfos;

    public LuckyTaskVo(List<LuckyItemInfo> luckyInfos) {
        this.luckyInfos = luckyInfos;
    }

    public static class LuckyItemInfo {
        @SerializedName("packageName")
        String packageName;

        @SerializedName("advertiserName")
        String advertiserName;

        @SerializedName("adHeadline")
        String adHeadline;

        @SerializedName("id")
        String id;

        @SerializedName("source")
        private int source;

        /**
         * id comes first in the argument list, before packageName.
         */
        public LuckyItemInfo(String id,String packageName, String advertiserName, String adHeadline, int source) {
            this.id = id;
            this.packageName = packageName;
            this.advertiserName = advertiserName;
            this.adHeadline = adHeadline;
            this.source = source;
        }
    }
}
