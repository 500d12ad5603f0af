package com.gallalix.vo;

import java.io.Serializable;

/**
 * 可分享的一项：帖子、圈子或活动。ShareUtil 分享它，并在分享结果里把它交回给页面。
 */
public abstract class BaseItem implements Serializable {
	private static final long serialVersionUID = 1L;
}
