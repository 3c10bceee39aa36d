/*
 * Pairs a home page section title with its goods. The list starts empty and setBean appends, so
 * calling it twice adds two items. getBean returns the live list, not a copy.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页的一个分区：标题和该分区的商品
 */
public class Home_AdaptervBean {
    private String title;
    private List<HomeGridviewBean> bean = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<HomeGridviewBean> getBean() {
        return bean;
    }

    /**
     * 追加一个商品，不会替换已有的
     */
    public void setBean(HomeGridviewBean item) {
        bean.add(item);
    }
}
