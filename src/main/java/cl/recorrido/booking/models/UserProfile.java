package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

/**
 * The signed-in user's own data: a traveler plus e-mail, gender (an index into the sex array, as a
 * string), birthday (yyyy-MM-dd) and avatar (a URL, or Base64 PNG data before upload).
 */
@APICall(value = "users/profile.json", sessionRequired = true, accessTokenRequired = true)
public class UserProfile extends Traveler {

    private String email;

    private String gender;

    private String birthday;

    private String avatar;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public UserProfile clone() throws CloneNotSupportedException {
        return (UserProfile) super.clone();
    }
}
