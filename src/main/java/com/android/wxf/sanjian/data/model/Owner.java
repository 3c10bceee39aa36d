/*
 * Keeps the owner's profile as a row in the ActiveAndroid Owner table. It is also the Gson target
 * of OwnerResult's "data" object, so a parsed response is already a storable model. getOwnerFromDb
 * reads back only the first stored row and deleteOwner clears the whole table. Clearing before
 * saving a new owner keeps the lookup from returning an older row.
 */
package com.android.wxf.sanjian.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

/**
 * 用户实体类
 **/
@Table(name = "Owner")
public class Owner extends Model {

    @Column(name = "userId")
    public String userId;
    @Column(name = "realname")
    public String realname;
    @Column(name = "tel")
    public String tel;
    @Column(name = "username")
    public String username;
    @Column(name = "avatar")
    public String avatar;
    @Column(name = "doorCard")
    public String doorCard;
    @Column(name = "areaId")
    public String areaId;
    @Column(name = "identityCard")
    public String identityCard;
    @Column(name = "email")
    public String email;
    @Column(name = "gender")
    public String gender;
    @Column(name = "integral")
    public String integral;
    @Column(name = "advMoney")
    public double advMoney;

    @Column(name = "localPwd")
    public String localPwd;
    /**
     * A fresh instance starts with a fixed non-empty token rather than null. Gson overwrites it
     * only when the JSON has a token key.
     */
    @Column(name = "token")
    public String token = "aaa";

    /**
     * Get user from db.
     *
     * @return the user
     */
    public static Owner getOwnerFromDb() {
        // Returns the first Owner row, or null when the table is empty, so callers must check for
        // null.
        return new Select().from(Owner.class).executeSingle();
    }

    /**
     * Delete user.
     */
    public static void deleteOwner() {
        // Removes every Owner row in one statement, not just the current one.
        new Delete().from(Owner.class).execute();
    }


    /**
     * Static, so Gson can build it without an outer Owner. Here data is a single object, not a
     * list.
     */
    public static class OwnerResult extends DataResult {
        @SerializedName("data")
        public Owner ownerBean;
    }
}
