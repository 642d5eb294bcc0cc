package io.telnetia.jianyin.entity;

/**
 * The app/init reply, kept under Config "collection": the web pages of the app, the shop's
 * anonymous access token, the shop pages of the tabs and the app's share.
 */
public class Conection {
    private String help;
    private String disclaimer;
    private String aboutus;
    private String feedback;
    private String contact;
    private String youzan_access_token;
    private Tabs tabs;
    private Share share;

    public String getHelp() {
        return help;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getAboutus() {
        return aboutus;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getContact() {
        return contact;
    }

    public String getYouzan_access_token() {
        return youzan_access_token;
    }

    public Tabs getTabs() {
        return tabs;
    }

    public Share getShare() {
        return share;
    }

    public static class Tabs {
        public String home;
        public String discover;
        public String ucenter;
    }
}
