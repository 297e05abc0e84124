/*
 * Holds one activity record as text fields plus a list of ItemEntity entries. Reads and writes go
 * through plain getters and setters that check and convert nothing. Dates, times and ids are all
 * kept as Strings, so any parsing falls to the code that reads them.
 */
package com.ixtato.paike.entity;

import java.util.List;

//拍客活动实体类
public class FormInfo {

    private String id;//活动id
    private String sid;//活动点赞id
    private String app;//启动参数名称
    private String subject;//活动标题
    private String admin_subject;
    private String desc_subject;
    private String desc;
    /**
     * Three fields are declared in one statement; like the rest, they start null with the
     * no-argument constructor.
     */
    private String info_img, backurl, dateline;
    private String program_type;
    private String configid;// 分享配置信息id
    private String btnlink;
    private String btnname;//按钮名称
    private String anonymous_post;
    /**
     * start_time and end_time are plain Strings, and no order between them is checked.
     */
    private String start_time;
    private String end_time;

    /**
     * Neither constructor sets this list, so it stays null until setItems is called.
     */
    private List<ItemEntity> items;// ItemEntity　数组

    public String getConfigid() {
        return configid;
    }

    public void setConfigid(String configid) {
        this.configid = configid;
    }

    /**
     * Sets every field except items, storing each argument exactly as passed, nulls included.
     */
    public FormInfo(String id, String sid, String app, String subject, String admin_subject,
                    String desc_subject, String desc, String info_img, String backurl,
                    String dateline, String program_type, String configid, String btnlink,
                    String btnname, String anonymous_post, String start_time, String end_time) {
        super();
        this.id = id;
        this.sid = sid;
        this.app = app;
        this.subject = subject;
        this.admin_subject = admin_subject;
        this.desc_subject = desc_subject;
        this.desc = desc;
        this.info_img = info_img;
        this.backurl = backurl;
        this.dateline = dateline;
        this.program_type = program_type;
        this.configid = configid;
        this.btnlink = btnlink;
        this.btnname = btnname;
        this.anonymous_post = anonymous_post;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    /**
     * Leaves every field null, so values must be filled in through the setters.
     */
    public FormInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAdmin_subject() {
        return admin_subject;
    }

    public void setAdmin_subject(String admin_subject) {
        this.admin_subject = admin_subject;
    }

    public String getDesc_subject() {
        return desc_subject;
    }

    public void setDesc_subject(String desc_subject) {
        this.desc_subject = desc_subject;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInfo_img() {
        return info_img;
    }

    public void setInfo_img(String info_img) {
        this.info_img = info_img;
    }

    public String getBackurl() {
        return backurl;
    }

    public void setBackurl(String backurl) {
        this.backurl = backurl;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getProgram_type() {
        return program_type;
    }

    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }

    public String getBtnlink() {
        return btnlink;
    }

    public void setBtnlink(String btnlink) {
        this.btnlink = btnlink;
    }

    public String getBtnname() {
        return btnname;
    }

    public void setBtnname(String btnname) {
        this.btnname = btnname;
    }

    public String getAnonymous_post() {
        return anonymous_post;
    }

    public void setAnonymous_post(String anonymous_post) {
        this.anonymous_post = anonymous_post;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by this object.
     */
    public List<ItemEntity> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setItems(List<ItemEntity> items) {
        this.items = items;
    }

}
