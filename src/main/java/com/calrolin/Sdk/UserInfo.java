/*
 * Holds a role's fields, all as strings. The no-argument constructor leaves each field as an empty
 * string rather than null, while the full constructor stores whatever it is given, nulls included.
 */
package com.calrolin.Sdk;

/**
 * The game's current role data.
 */
public class UserInfo {
    public String userId = "";
    public String nickName = "";
    public String level = "";
    public String vipLevel = "";
    public String serverId = "";
    public String serverName = "";
    public String extraData = "";

    public UserInfo() {
    }

    public UserInfo(String userId, String nickName, String level, String vipLevel, String serverId,
                    String serverName, String extraData) {
        this.userId = userId;
        this.nickName = nickName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.extraData = extraData;
    }
}
