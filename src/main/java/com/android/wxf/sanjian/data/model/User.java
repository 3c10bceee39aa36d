/*
 * Keeps a user profile as a row of the ActiveAndroid User table, and UserResult reads a list of
 * User from a response's "result" array. getUserFromDb returns only the first stored row and
 * deleteUser empties the table. Replacing the stored user therefore means deleting before saving,
 * or the old row may come back. Column names match field names exactly, capitalization included.
 */
package com.android.wxf.sanjian.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "User")
public class User extends Model {

    @Column(name = "uid")
    public String uid;
    @Column(name = "tel")
    public String tel;
    @Column(name = "name")
    public String name;
    @Column(name = "unitid")
    public String unitid;
    @Column(name = "ldbh")
    public String ldbh;
    @Column(name = "roomid")
    public String roomid;
    @Column(name = "xmadd")
    public String xmadd;
    /**
     * The only int column in the table; 0 when absent from the JSON or never set.
     */
    @Column(name = "STATE")
    public int STATE;
    @Column(name = "LXDH")
    public String LXDH;
    @Column(name = "photo")
    public String photo;
    @Column(name = "email")
    public String email;
    @Column(name = "Score")
    public String Score;
    @Column(name = "sex")
    public String sex;
    @Column(name = "note")
    public String note;
    @Column(name = "xmid")
    public String xmid;
    @Column(name = "Org_ID")
    public String Org_ID;
    @Column(name = "xmmc")
    public String xmmc;
    @Column(name = "signed")
    public String signed;
    @Column(name = "ldmc")
    public String ldmc;

    @Column(name = "lastLogInTime")
    public String lastLogInTime;
    @Column(name = "province")
    public String province;
    @Column(name = "city")
    public String city;
    @Column(name = "localPwd")
    public String localPwd;

    /**
     * Get user from db.
     *
     * @return the user
     */
    public static User getUserFromDb() {
        // Returns the first User row, or null when the table is empty, so callers must check for
        // null.
        return new Select().from(User.class).executeSingle();
    }

    /**
     * Delete user.
     */
    public static void deleteUser() {
        // Deletes every User row in one statement.
        new Delete().from(User.class).execute();
    }

    /**
     * Gson fills list from "result"; the other response fields come from BaseModel.
     */
    public class UserResult extends BaseModel {
        @SerializedName("result")
        public List<User> list;
    }
}
