package com.callalin.core.requestpostman.constants;

/**
 * The provider a session is signed in with (NXToySession.getType()).
 */
public enum NXToyLoginType {
    LoginTypeNotLogined(0),
    LoginTypeGuest(1),
    LoginTypeNXCom(2),
    LoginTypeFaceBook(3),
    LoginTypeGoogle(4),
    LoginTypeTwitter(5),
    LoginTypeNaver(6),
    LoginTypeNaverChannel(7),
    LoginTypeKakao(8),
    LoginTypeLine(9),
    LoginTypeApple(10),
    LoginTypeGameCenter(11),
    LoginTypeNXArena(12),
    LoginTypeNXJapan(13),
    LoginTypeMapleId(14),
    LoginTypeBeanfun(15),
    LoginTypePlayPark(16),
    LoginTypePlayNow(17),
    LoginTypeNexonPlay(18),
    LoginTypeNintendo(19),
    LoginTypePSN(20),
    LoginTypeSteam(21),
    LoginTypeXbox(22),
    LoginTypeVKontakte(23);

    public final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this number, or LoginTypeNotLogined for an unknown one. */
    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int loginType) {
        for (NXToyLoginType type : values()) {
            if (type.value == loginType) {
                return type;
            }
        }
        return LoginTypeNotLogined;
    }

    /** A known type that is signed in. */
    public static boolean isValidLoginType(int loginType) {
        return convertIntLoginTypeToEnumLoginType(loginType) != LoginTypeNotLogined;
    }

    /** Signed in with an account provider, not as a guest (Guest, PlayNow). */
    public static boolean isMainProviderType(int loginType) {
        NXToyLoginType type = convertIntLoginTypeToEnumLoginType(loginType);
        return type != LoginTypeNotLogined && type != LoginTypeGuest && type != LoginTypePlayNow;
    }
}
