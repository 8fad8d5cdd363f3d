/*
 * Callback interface for integer progress updates and a final successful completion.
 */
package app.kds2;

public interface ProgressCallback {
    /**
     * 进度变更
     */
    void onProgress(int progress);

    /**
     * 成功结束
     */
    void onSuccess();
}
