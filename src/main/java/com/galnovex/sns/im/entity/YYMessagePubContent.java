/*
 * Holds one article of a public-account message; fastjson maps its three bean properties to JSON
 * keys, as the whole object for type 16 and as one array element for type 32 in YYMessageContent.
 */
package com.galnovex.sns.im.entity;

import java.io.Serializable;

/**
 * 公众号图文消息中的一篇 (JSON: title, coverThumbId, url)
 */
public class YYMessagePubContent implements Serializable {

    private static final long serialVersionUID = 2263573916342066917L;

    private String title;
    private String coverThumbId;            //封面缩略图的附件id
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverThumbId() {
        return coverThumbId;
    }

    public void setCoverThumbId(String coverThumbId) {
        this.coverThumbId = coverThumbId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
