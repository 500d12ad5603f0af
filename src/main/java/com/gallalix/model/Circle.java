/*
 * Adds no fields to CircleItem; it only fixes the serialization version.
 */
package com.gallalix.model;

import com.gallalix.vo.CircleItem;

/**
 * 用户资料里的圈子（UserInfo.circleList），与圈子列表的项同一形式。
 */
public class Circle extends CircleItem {
	private static final long serialVersionUID = 1L;
}
