/*
 * Serializable wrapper around one nested ProductBatch, which holds the batch number.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/** A production batch that a cart line is taken from. */
public class SdkProductBatch implements Serializable {
    /**
     * Null until set, so reading the batch number needs a null check on this field first.
     */
    private ProductBatch productBatch;

    public ProductBatch getProductBatch() {
        return productBatch;
    }

    public void setProductBatch(ProductBatch productBatch) {
        this.productBatch = productBatch;
    }

    public static class ProductBatch implements Serializable {
        private String batchNo;

        public String getBatchNo() {
            return batchNo;
        }

        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }
    }
}
