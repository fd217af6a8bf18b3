package com.lhcit.game.api.common;

/** Stand-in for the lhcit TianCity game SDK's LHRoleDataType (not served): why role data is reported. */
public enum LHRoleDataType {
    createRole, loginRole, upgradeRole
}
