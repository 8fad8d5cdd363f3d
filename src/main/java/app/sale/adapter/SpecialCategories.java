package app.sale.adapter;

import cn.valririo.www.vo.SdkCategoryOption;

/** Cells of the category grid that are no category: the action cell and blank fillers. */
public class SpecialCategories {
    public static final SdkCategoryOption actionOption = new SdkCategoryOption(null);
    public static final SdkCategoryOption blankOption = new SdkCategoryOption(null);
}
