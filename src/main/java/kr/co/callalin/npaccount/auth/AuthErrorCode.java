package kr.co.callalin.npaccount.auth;

/**
 * Maps integer auth error codes to named constants. value holds the number itself.
 */
public enum AuthErrorCode
{
  /**
   * Returned by convertIntErrorCodeToEnumErrorCode for any number that no constant defines.
   */
  Unknown(-1),

  /**
   * 성공
   */
  Success(0),

  /**
   * Resolve 대상자 계정임
   */
  UsingNpsnUserNeedResolve(1202),

  /**
   * 인증 차단 유저
   */
  AuthBannedUser(1204),

  /**
   * 미사용 계정
   */
  InactiveAccount(1205),

  NsrrsBlockIdentityVerification(1206),

  NsrrsCommonBlock(1207),

  /**
   * 회원 탈퇴 진행 중
   */
  WithdrawalProcessingByTheUser(1301),

  /**
   * 인증 필요
   */
  NeedAuth(2012),

  /**
   * 채널링을 Agree해야 할 때
   */
  NeedChannelingAgree(2091),

  /**
   * 본인인증되지 않은 유저일 때
   */
  NotVerifiedKrpcUser(2023),

  /**
   * 회원가입에 실패함
   */
  InvalidSignUpCredentials(9401),

  /**
   * 유저의 Pop Up 취소
   */
  UserCancel(10006),

  /**
   * 입력된 게임정보가 유효하지 않음
   */
  ServiceInformationNotFound(10119),

  /**
   * 게임에서 지원하지 않는 기능을 실행하려 함
   */
  UnsupportedEnvironment(10120),

  /**
   * Bridge interface 입력 값 오류 (ex. json error)
   */
  InvalidQueryParameter(10201),

  /**
   * 이미 생성된 계정으로 회원가입을 시도함
   */
  ArenaAuthAlreadyExistID(21001),

  /**
   * 이메일 인증 필요
   */
  ArenaAuthNeedEmailVerification(21008),

  /**
   * Blocked API: delete_global_account
   */
  CanNotDeleteGlobalAccount(21032),

  /**
   * 본인인증되지 않은 Arena 유저일 때
   */
  NotVerifiedArenaUser(21033),

  /**
   * Arena 계정을 생성해야할 때
   */
  NeedToCreateArenaAccount(21034),

  /**
   * Play Now 코드 가이드 페이지가 닫힘( back 버튼)
   */
  PlayNowCodeGuidePageClosed(55000),

  /**
   * Play Now 인증 처리 중 local credential이 존재하지 않는 경우
   */
  PlayNowLocalCredentialNotFound(55001),

  /**
   * 넥슨 계정 탈퇴 실패
   */
  UnregisterNexonAccountFailed(90020),

  /**
   * 넥슨 계정 탈퇴 취소
   */
  UnregisterNexonAccountCancel(90021),

  /**
   * 지원되지 않은 로그인 방법 ( guest 또는 로그인x)
   */
  NotUsedGuestUserOrNotLoggedInUser(90022),

  /**
   * 회원 탈퇴 미지원
   */
  NexonAccountWithdrawalNotSupported(90029),

  /**
   * Arena 고객센터 페이지가 닫힘( back 버튼)
   */
  ArenaCSPageClosed(90060),

  /**
   * The toy server refused the session's auth (NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID)
   */
  InvalidAuth(5001),

  /**
   * The session's token expired: a new one is to be fetched
   */
  TokenExpired(5003),

  /**
   * The server asks for a Turnstile check before sign-in
   */
  NeedTurnstileVerification(2070),

  /**
   * The Arena account must reset its password
   */
  ArenaAuthPasswordResetRequired(21035),

  /**
   * The Arena account must be reactivated
   */
  ArenaAuthReactivationRequired(21036),

  /**
   * Verifying the parent's identity was cancelled
   */
  VerifyParentalIdentityCancel(90070),

  /**
   * Nothing to do: the request ended without a change
   */
  NoActionRequired(90071),

  /**
   * SDK internal error (NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR)
   */
  InternalLogicError(91001),

  /**
   * Not supported here (NXToyErrorCode.UNSUPPORTED)
   */
  Unsupported(91011),

  /**
   * The same flow already runs in another process (NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS)
   */
  AlreadyRunningInAnotherProcess(91017),

  /**
   * No browser supports Custom Tabs (NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED)
   */
  CustomTabsSupportNotFound(92005),

  /**
   * OTP failed inside the SDK (NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR)
   */
  OTPInternalError(94700),

  /**
   * The manifest's Beanfun client id is missing or invalid
   */
  BeanfunInvalidClientId(95001),

  /**
   * Beanfun answered the sign-in with data that can't be read
   */
  BeanfunInvalidSignInResponse(95002),

  /**
   * Play Now Network Error - 140000(서버 내부 기타 오류)
   */
  PlayNowInternalAPIError(140000),

  /**
   * Play Now Network Error - 140001(입력 파라미터)
   */
  PlayNowInvalidParameter(140001),

  /**
   * Play Now Network Error - 140002(인증 X)
   */
  PlayNowUnauthorized(140002),

  /**
   * Play Now Network Error - 140201(guid 못찾음)
   */
  PlayNowNotFoundGuid(140201),

  /**
   * Play Now Network Error - 140301(유효하지 않은 gid)
   */
  PlayNowInvalidGid(140301),

  /**
   * Play Now Network Error - 140302(유저정보 없음)
   */
  PlayNowNotExistUser(140302),

  /**
   * Play Now Network Error - 140303(local credential 인증 실패)
   */
  PlayNowInvalidLocalCredential(140303),

  /**
   * Play Now Network Error - 140304(game token 인증 실패)
   */
  PlayNowInvalidGameToken(140304);


  AuthErrorCode(int aValue)
  {
    value = aValue;
  }

  /**
   * Linear scan over every constant. Each number appears only once, so the order does not change
   * the result. For example, 1204 gives AuthBannedUser, and 12345 gives Unknown. -1 also gives
   * Unknown, since that is its own value.
   */
  public static AuthErrorCode convertIntErrorCodeToEnumErrorCode(int errorCode)
  {
    for (AuthErrorCode predefinedAuthErrorCode : AuthErrorCode.values())
    {
      if (predefinedAuthErrorCode.equalsValue(errorCode) == true)
      {
        return predefinedAuthErrorCode;
      }
    }

    return Unknown;
  }

  private boolean equalsValue(int aErrorCode)
  {
    return value == aErrorCode;
  }

  /**
   * Set once in the constructor and never changed.
   */
  public final int value;
}
