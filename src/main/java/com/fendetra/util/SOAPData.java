/*
 * Holds the header values of one SOAP message as plain strings, with a getter and setter per field
 * and no checks, so each value stays null until set and any string, null included, is accepted.
 * setSendSOAPData fills one in, and makeSoapDataArray reads it together with the envelope bytes
 * before the message is signed.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * Values of one SOAP message: filled by setSendSOAPData and read by makeSoapDataArray and
 * makeSoapData.
 */
public class SOAPData implements Serializable
{
	/**
	 * The ID is fixed by hand, so adding or removing fields keeps it, and Java serialization then
	 * matches fields by name. The same number is used by each entity class here.
	 */
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String wsaMessageID;
	private String wsaTo;
	private String wsaAction;
	private String wsaRelatesTo;
	private String version;
	private String fromPartyID;
	private String fromPartyName;
	private String toPartyID;
	private String toPartyName;
	private String replyTo;
	/**
	 * Operation and message type are free strings; the example fills them from TaxUtil's
	 * OperationTypeSubmit and MessageTypeRequest through setSendSOAPData.
	 */
	private String operationType;
	private String messageType;
	private String timeStamp;
	private String submitID;
	/**
	 * Kept as a string, although the example hands setSendSOAPData the count as an int taken from
	 * the list size.
	 */
	private String totalCount;
	private String referenceID;
	private String refSubmitID;
	private String refResultID;
	
	public String getWsaMessageID() {
		return wsaMessageID;
	}
	
	public void setWsaMessageID(String wsaMessageID) {
		this.wsaMessageID = wsaMessageID;
	}
	
	public String getWsaTo() {
		return wsaTo;
	}
	
	public void setWsaTo(String wsaTo) {
		this.wsaTo = wsaTo;
	}
	
	public String getWsaAction() {
		return wsaAction;
	}
	
	public void setWsaAction(String wsaAction) {
		this.wsaAction = wsaAction;
	}
	
	public String getWsaRelatesTo() {
		return wsaRelatesTo;
	}
	
	public void setWsaRelatesTo(String wsaRelatesTo) {
		this.wsaRelatesTo = wsaRelatesTo;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getFromPartyID() {
		return fromPartyID;
	}
	
	public void setFromPartyID(String fromPartyID) {
		this.fromPartyID = fromPartyID;
	}
	
	public String getFromPartyName() {
		return fromPartyName;
	}
	
	public void setFromPartyName(String fromPartyName) {
		this.fromPartyName = fromPartyName;
	}
	
	public String getToPartyID() {
		return toPartyID;
	}
	
	public void setToPartyID(String toPartyID) {
		this.toPartyID = toPartyID;
	}
	
	public String getToPartyName() {
		return toPartyName;
	}
	
	public void setToPartyName(String toPartyName) {
		this.toPartyName = toPartyName;
	}
	
	public String getReplyTo() {
		return replyTo;
	}
	
	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}
	
	public String getOperationType() {
		return operationType;
	}
	
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	
	public String getMessageType() {
		return messageType;
	}
	
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public String getSubmitID() {
		return submitID;
	}
	
	public void setSubmitID(String submitID) {
		this.submitID = submitID;
	}
	
	public String getTotalCount() {
		return totalCount;
	}
	
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	
	public String getReferenceID() {
		return referenceID;
	}
	
	public void setReferenceID(String referenceID) {
		this.referenceID = referenceID;
	}
	
	public String getRefSubmitID() {
		return refSubmitID;
	}
	
	public void setRefSubmitID(String refSubmitID) {
		this.refSubmitID = refSubmitID;
	}
	
	public String getRefResultID() {
		return refResultID;
	}
	
	public void setRefResultID(String refResultID) {
		this.refResultID = refResultID;
	}
}
