package com.bi.baseapi.service.user

/**
 * A user's profile as the user service hands it out. The project's files use it only as a type
 * (the result of an avatar update), so it carries no fields yet.
 */
class UserInfo
