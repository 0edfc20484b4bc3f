/*
 * Checks that the User table holds at most one row. Inserting a second user replaces the first,
 * and User.load returns the newer one.
 */
package com.peltenor.freewificonnect.dao;

import static org.junit.Assert.assertEquals;

import com.peltenor.application.LibBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibBaseApplication.class)
public class UserTest {

    // A connection left open by an earlier test's background work must not reach this one.
    @Before
    @After
    public void closeDb() {
        DaoHelper.closeDb();
    }

    @Test
    public void insertKeepsOnlyTheLatestUser() {
        new User(null, "u1", "Ann", "ann@example.com", null, 1, null).insert();
        new User(null, "u2", "Bob", "bob@example.com", null, 2, "token").insert();

        assertEquals("Bob", User.load().getName());
        // Counts rows directly through the DAO rather than through User, so this check does not
        // rely on load().
        assertEquals(1, new DaoMaster(DaoHelper.getInstance()).newSession().getUserDao().count());
    }
}
