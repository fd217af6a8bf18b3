package kr.co.callalin.android.sns;

/** A provider's user (a friend, or the signed-in user). */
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
