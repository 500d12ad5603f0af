/*
 * Serializable holder for one conversation summary: a conversation id, a room name, request text,
 * nicknames, a title, a sender id, a head image, the last chat content, its date and a
 * conversation type. All values are strings with plain getters and setters and no logic.
 */
package com.gallalix.model;

import java.io.Serializable;

public class ConversionModleChat implements Serializable {

    /**
     * Fixed at 1, so serialized copies keep matching this class until the value is changed.
     */
    private static final long serialVersionUID = 1L;
    private String conversation_id;
    private String room_name;
    private String reqContent;
    private String partNickName;
    /**
     * The getter and setter names are built from this field's spelling.
     */
    private String Titile;
    private String fromId;
    private String nickName;
    private String headImg;
    private String chatContent;
    private String chatDate;
    /**
     * A plain string with no set of allowed values checked here.
     */
    private String converType;

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getReqContent() {
        return reqContent;
    }

    public void setReqContent(String reqContent) {
        this.reqContent = reqContent;
    }

    public String getPartNickName() {
        return partNickName;
    }

    public void setPartNickName(String partNickName) {
        this.partNickName = partNickName;
    }

    public String getTitile() {
        return Titile;
    }

    public void setTitile(String titile) {
        // The parameter name differs from the field, so the assignment needs no "this".
        Titile = titile;
    }

    public String getConverType() {
        return converType;
    }

    public void setConverType(String converType) {
        this.converType = converType;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getChatDate() {
        return chatDate;
    }

    public void setChatDate(String chatDate) {
        this.chatDate = chatDate;
    }

}
