package cn.valririo.www.vo;

/** One cell of the category grid: the category it opens. */
public class SdkCategoryOption {
    public final SdkCategory sdkCategory;

    public SdkCategoryOption(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }
}
