/*
 * Generic response wrapper: a code, a message and a list of T.
 */
package bean;

import java.util.List;

/**
 * 后台返回的结果多数据对象
 */
public class ResultDataBean<T> {
    public int code;
    public String msg;
    public List<T> data;
}
