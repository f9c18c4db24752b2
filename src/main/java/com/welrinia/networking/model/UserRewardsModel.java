/*
 * Keeps reward entries in a list the constructor creates empty, so a response with no rewards
 * still yields an iterable list.
 */
package com.welrinia.networking.model;

import java.util.ArrayList;

public class UserRewardsModel extends CommonModel {
    private static final long serialVersionUID = 7388347150232467308L;

    public ArrayList<UserRewardModel> rewards;

    public UserRewardsModel() {
        super();
        rewards = new ArrayList<UserRewardModel>();
    }
}
