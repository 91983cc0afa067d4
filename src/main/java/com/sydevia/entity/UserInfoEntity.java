package com.sydevia.entity;

/**
 * The "data" of the user info answer (SysGetUerInfo, 5049), as the alarm and notice screens read
 * it.
 */
public class UserInfoEntity {
    private AuthorizesEntity authorizesEntity;

    public AuthorizesEntity getAuthorizesEntity() {
        return authorizesEntity;
    }

    public void setAuthorizesEntity(AuthorizesEntity authorizesEntity) {
        this.authorizesEntity = authorizesEntity;
    }
}
