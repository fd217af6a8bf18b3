package kr.co.callalin.android.sns;

/**
 * A user of a sign-in provider (the signed-in user or a friend).
 */
public class NPAuthUser {
    public String memID;
    public String name;
    public String firstName;
    public String lastName;
    public String birthDay;
    public String pictureURL;
    public String accountName;
    public int gender;
    public int agerangeMin;
    public int agerangeMax;
}
