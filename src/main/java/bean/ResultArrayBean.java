/*
 * A generic reply whose data is a list of untyped objects, which callers must convert themselves.
 */
package bean;

import java.util.List;

/**
 * 后台返回的结果，data 为数组
 */
public class ResultArrayBean {
    public int code;
    public String msg;
    public List<Object> data;
}
