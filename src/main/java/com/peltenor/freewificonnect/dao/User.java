package com.peltenor.freewificonnect.dao;

import com.google.firebase.auth.FirebaseUser;

import java.util.List;

/**
 * The signed-in user. At most one user is stored at a time.
 */
public class User {

    private Long id;
    private String uid;
    private String name;
    private String email;
    private String photoUrl;
    private Integer accountType;
    private String authCode;

    public User(Long id, String uid, String name, String email, String photoUrl, Integer accountType,
                String authCode) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.accountType = accountType;
        this.authCode = authCode;
    }

    /**
     * Creates a user from a signed-in firebase user and the kind of account used to sign in
     */
    public User(FirebaseUser firebaseUser, int accountType) {
        this.uid = firebaseUser.getUid();
        this.name = firebaseUser.getDisplayName();
        this.email = firebaseUser.getEmail();
        // Null, not empty, when there is no photo: image loaders reject an empty path.
        this.photoUrl = firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : null;
        this.accountType = accountType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Save this user in place of any user stored before
     */
    public void insert() {
        final UserDao userDao = new DaoMaster(DaoHelper.getInstance()).newSession().getUserDao();
        userDao.deleteAll();
        userDao.insert(this);
    }

    /**
     * Retrieve the stored user
     *
     * @return : the signed-in user, or null when nobody is signed in
     */
    public static User load() {
        final List<User> users = new DaoMaster(DaoHelper.getInstance()).newSession().getUserDao().loadAll();
        return users.isEmpty() ? null : users.get(0);
    }
}
