// Stand-in for the app's own server: one page of a list, in the form the app's HibernatePage reads.
package com.melsarix.ka.stubs.server;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页(app 的 HibernatePage&lt;T&gt;: pageNumber, pageSize, elements; app 的下一页 = pageNumber + 1).
 * 页码从 1 起. 请求参数 curPage / pageSize(缺省 1 / 默认页大小).
 * 超出最后一页时 elements 为空, app 据此判断"已加载所有".
 */
public class Page<T> {

    private int pageNumber;
    private int pageSize;
    private List<T> elements;

    /** 从全部数据中取一页 */
    public static <T> Page<T> of(List<T> all, int pageNumber, int pageSize) {
        if (pageSize < 1) {
            pageSize = 10;
        }
        if (pageNumber < 1) {
            pageNumber = 1;
        }
        Page<T> p = new Page<T>();
        int from = (pageNumber - 1) * pageSize;
        int to = Math.min(all.size(), from + pageSize);
        // 复制为 ArrayList: Gson 在 Java 17 上写不了 Collections.emptyList()
        p.elements = from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, to));
        p.pageSize = pageSize;
        p.pageNumber = pageNumber;
        return p;
    }

    /** 按请求的 curPage / pageSize 取一页 */
    public static <T> Page<T> of(List<T> all, Request req, int defaultPageSize) {
        return of(all, req.intParam("curPage", 1), req.intParam("pageSize", defaultPageSize));
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
