package com.pellezo.card.blessing;

import java.io.Serializable;

/**
 * 祝福模板定义
 */
public class Template implements Serializable {

    /**
     * Kept fixed so serialized templates stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = -4432759248789438199L;

    public String id;
    public String name;
    public String info;
    public String imgUrl;

}
