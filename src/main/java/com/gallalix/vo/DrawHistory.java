package com.gallalix.vo;

/**
 * 提现历史（DrawHistoryParser 的 List）。
 */
public class DrawHistory {
}
