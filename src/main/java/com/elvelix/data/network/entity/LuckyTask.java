package com.elvelix.data.network.entity;

import android.text.TextUtils;

import com.fineclouds.fineadsdk.entities.FineADInfoVo;
import com.google.gson.annotations.SerializedName;

public class LuckyTask {
    /**
     * Parsed from the "adTask" key.
     */
    @SerializedName("adTask")
    public LuckyOffer luckyOffer;

    @SerializedName("clickTask")
    public Boolean clickTask;

    @SerializedName("clickCoins")
    public Integer clickCoins;

    @SerializedName("money")
    public Integer money;
    public LuckyTask(LuckyOffer luckyOffer) {
        this.luckyOffer = luckyOffer;
    }

    /**
     * A missing "clickCoins" reads as 100.
     */
    public int getClickCoins(){
        return clickCoins == null ? 100 : clickCoins;
    }

    /**
     * A missing "clickTask" reads as false.
     */
    public boolean getClickTask(){
        return clickTask == null ? false : clickTask;
    }

    public void setClickCoins(Integer clickCoins) {
        this.clickCoins = clickCoins;
    }

    @Override
    public String toString() {
        return "LuckyTask{" +
                "luckyOffer=" + luckyOffer +
                "clickTask=" + clickTask +
                "clickCoins=" + clickCoins +
                "money=" + money +
                '}';
    }

    public class LuckyOffer{
        @SerializedName("packageName")
        String packageName;

        @SerializedName("advertiserName")
        String advertiserName;

        @SerializedName("adHeadline")
        String adHeadline;

        @SerializedName("source")
        private int source;

        @SerializedName("id")
        String id;

        /**
         * Matches only FineADInfoVo objects, never another LuckyOffer.
         */
        @Override
        public boolean equals(Object object) {
            if (object == null || !(object instanceof FineADInfoVo)) {
                return false;
            }
            FineADInfoVo fineADInfoVo = (FineADInfoVo) object;
            if (source != fineADInfoVo.getSource()) {
                return false;
            }

            // Equal non-empty package names decide the match by themselves, skipping headline,
            // advertiser and id.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(fineADInfoVo.getPackageName())
                    && packageName.equals(fineADInfoVo.getPackageName())) {
                return true;
            }

            // An empty headline or advertiser name on this side is not compared. E.g. an empty
            // name, headline "X", same source and same id matches any object whose headline is
            // "X".
            boolean isAdHeadlineEquals = true;
            if (!TextUtils.isEmpty(adHeadline)) {
                isAdHeadlineEquals = adHeadline.equals(fineADInfoVo.getAdHeadline());
            }
            boolean isAdvertiserNameEquals = true;
            if (!TextUtils.isEmpty(advertiserName)) {
                isAdvertiserNameEquals = advertiserName.equals(fineADInfoVo.getAdvertiserName());
            }

            return isAdHeadlineEquals && isAdvertiserNameEquals && source == fineADInfoVo.getSource()&&id.equals(fineADInfoVo.getId());
        }

        @Override
        public String toString() {
            return "LuckyOffer{" +
                    "packageName=" + packageName +
                    "advertiserName=" + advertiserName +
                    "source=" + source +
                    '}';
        }
    }
}
