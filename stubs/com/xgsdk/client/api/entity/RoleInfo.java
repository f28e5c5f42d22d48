/*
 * Stand-in for the XG sign-in SDK's role entity, which is not rebuilt here: it keeps what its
 * setters are given, in fields that can be read.
 */
package com.xgsdk.client.api.entity;

import java.util.Date;

public class RoleInfo {
    public String roleId, roleName, uid, serverId, serverName, roleType, roleLevel, gender, zoneId, zoneName;
    public Date roleCreateTime;

    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setUid(String uid) { this.uid = uid; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleType(String roleType) { this.roleType = roleType; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setGender(String gender) { this.gender = gender; }
    public void setRoleCreateTime(Date roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
}
