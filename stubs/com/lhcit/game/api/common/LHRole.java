package com.lhcit.game.api.common;

/** Stand-in for the lhcit TianCity game SDK's LHRole (not served): the role data a game reports. */
public class LHRole {
    public String roleId, roleName, roleLevel, zoneId, zoneName;
    public LHRoleDataType dataType;
    public long roleCTime, roleLevelMTime;

    public void setRoledId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    public void setDataType(LHRoleDataType dataType) { this.dataType = dataType; }
    public void setRoleCTime(long roleCTime) { this.roleCTime = roleCTime; }
    public void setRoleLevelMTime(long roleLevelMTime) { this.roleLevelMTime = roleLevelMTime; }
}
