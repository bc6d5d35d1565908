/*
 * Collects optional account changes and turns only those that were set into form fields, with the
 * session id added last. Each setter just stores a value. toBasicNameValuePairs checks each field
 * for null, so untouched settings produce no entry.
 */
package de.dortevik.truthforfriends.api.account;

import de.dortevik.truthforfriends.api.SessionRequestParams;
import de.dortevik.truthforfriends.api.entities.Age;
import de.dortevik.truthforfriends.api.entities.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SaveSettingsParams extends SessionRequestParams {
    private User.Gender gender;
    private Age age;
    private String name;
    private String password;
    private String passwordConfirmation;
    private String oldPassword;
    /**
     * Boxed so that null means not set, which is kept apart from false.
     */
    private Boolean facebookRequests;

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        this.passwordConfirmation = passwordConfirmation;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public SaveSettingsParams(String sid) {
        super(sid);
    }

    public void setGender(User.Gender gender) {
        this.gender = gender;
    }

    public void setAge(Age age) {
        this.age = age;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public BasicNameValuePair[] toBasicNameValuePairs() {
        List<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
        // Gender and age are sent as their getValue result, converted with String.valueOf.
        if (this.gender != null) {
            result.add(new BasicNameValuePair("gender", String.valueOf(gender.getValue())));
        }
        if (this.age != null) {
            result.add(new BasicNameValuePair("age", String.valueOf(age.getValue())));
        }
        if (this.name != null) {
            result.add(new BasicNameValuePair("name", name));
        }
        // The password trio is sent only when a new password is set. Confirmation and old password
        // are then added even if they are still null, and they are never sent without the
        // password.
        if (this.password != null) {
            result.add(new BasicNameValuePair("password", password));
            result.add(new BasicNameValuePair("passwordConfirmation", passwordConfirmation));
            result.add(new BasicNameValuePair("oldPassword", oldPassword));
        }
        if (this.facebookRequests != null) {
            // Encoded as 1 or 0, so true gives facebookRequests=1.
            result.add(new BasicNameValuePair("facebookRequests", String.valueOf(facebookRequests ? 1 : 0)));
        }
        // The sid is added unconditionally, so an object with nothing set still yields exactly one
        // field.
        result.add(new BasicNameValuePair("sid", this.getSid()));
        return result.toArray(new BasicNameValuePair[result.size()]);
    }

    public Boolean getFacebookRequests() {
        return facebookRequests;
    }

    public void setFacebookRequests(Boolean facebookRequests) {
        this.facebookRequests = facebookRequests;
    }
}
