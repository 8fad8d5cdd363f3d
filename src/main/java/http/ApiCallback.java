package http;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * Answer of one cloud API request, on the main thread: {@link #success} for any HTTP answer
 * (check {@link ApiRespondData#isSuccess()}), {@link #error} for a transport failure.
 */
public interface ApiCallback {
    void success(ApiRespondData<?> apiRespondData);

    void error(ApiRespondData<?> apiRespondData);
}
