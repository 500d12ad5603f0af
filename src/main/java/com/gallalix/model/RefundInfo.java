/*
 * Models a refund as three optional stages hanging off one object: the student's request, the
 * coach's reply and the final result. Each stage is a static nested bean with its own modifyTime,
 * and the request and reply also carry their own pictures. Callers null-check each stage before
 * reading it. Unlike the wallet beans, the times here are strings even though they hold seconds,
 * so they need Long.parseLong and a factor of 1000 before becoming a Date.
 */
package com.gallalix.model;

import com.gallalix.vo.Pic;

import java.util.List;

/**
 * 退款详情（refund/getRefundDetail 的 refundInfo）：学员的申请、教练的答复和处理结果，各自没有时为 null。
 * 时间均为秒级时间戳。
 */
public class RefundInfo {
	/**
	 * The outcome code for the whole refund lives here as a string; none of the nested stages has
	 * a status of its own.
	 */
	private String status;
	private String serviceType;
	private BuyerRequest buyerRequest;
	private SellerReplies sellerReplies;
	private DealResult dealResult;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public BuyerRequest getBuyerRequest() {
		return buyerRequest;
	}

	public void setBuyerRequest(BuyerRequest buyerRequest) {
		this.buyerRequest = buyerRequest;
	}

	public SellerReplies getSellerReplies() {
		return sellerReplies;
	}

	public void setSellerReplies(SellerReplies sellerReplies) {
		this.sellerReplies = sellerReplies;
	}

	public DealResult getDealResult() {
		return dealResult;
	}

	public void setDealResult(DealResult dealResult) {
		this.dealResult = dealResult;
	}

	/**
	 * 学员的退款申请。moneyRefund 为申请退的金额，moneyPayed 为已付金额。
	 */
	public static class BuyerRequest {
		private String refundType;
		/**
		 * Both amounts are decimal strings. As text, "9.50" sorts after "10.00", so parse both
		 * before comparing or subtracting them.
		 */
		private String moneyPayed;
		private String moneyRefund;
		private String refundReason;
		private String buyerComment;
		/**
		 * Pictures use vo.Pic, the same type as in SellerReplies. The list is null when the reply
		 * omits the key.
		 */
		private List<Pic> imgList;
		private String modifyTime;

		public String getRefundType() {
			return refundType;
		}

		public void setRefundType(String refundType) {
			this.refundType = refundType;
		}

		public String getMoneyPayed() {
			return moneyPayed;
		}

		public void setMoneyPayed(String moneyPayed) {
			this.moneyPayed = moneyPayed;
		}

		public String getMoneyRefund() {
			return moneyRefund;
		}

		public void setMoneyRefund(String moneyRefund) {
			this.moneyRefund = moneyRefund;
		}

		public String getRefundReason() {
			return refundReason;
		}

		public void setRefundReason(String refundReason) {
			this.refundReason = refundReason;
		}

		public String getBuyerComment() {
			return buyerComment;
		}

		public void setBuyerComment(String buyerComment) {
			this.buyerComment = buyerComment;
		}

		public List<Pic> getImgList() {
			return imgList;
		}

		public void setImgList(List<Pic> imgList) {
			this.imgList = imgList;
		}

		public String getModifyTime() {
			return modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}
	}

	/**
	 * 教练的答复；拒绝时有原因和说明。
	 */
	public static class SellerReplies {
		private String refuseRefundReason;
		private String sellerComment;
		private List<Pic> imgList;
		/**
		 * Each stage keeps its own modifyTime, so the three times give the order of request, reply
		 * and result.
		 */
		private String modifyTime;

		public String getRefuseRefundReason() {
			return refuseRefundReason;
		}

		public void setRefuseRefundReason(String refuseRefundReason) {
			this.refuseRefundReason = refuseRefundReason;
		}

		public String getSellerComment() {
			return sellerComment;
		}

		public void setSellerComment(String sellerComment) {
			this.sellerComment = sellerComment;
		}

		public List<Pic> getImgList() {
			return imgList;
		}

		public void setImgList(List<Pic> imgList) {
			this.imgList = imgList;
		}

		public String getModifyTime() {
			return modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}
	}

	/**
	 * 退款的处理结果。
	 */
	public static class DealResult {
		/**
		 * Only a comment and a time are kept here; whether the refund went through is read from
		 * the outer status.
		 */
		private String dealComment;
		private String modifyTime;

		public String getDealComment() {
			return dealComment;
		}

		public void setDealComment(String dealComment) {
			this.dealComment = dealComment;
		}

		public String getModifyTime() {
			return modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}
	}
}
