// Stand-in for the SessionM SDK's User: the signed-in SessionM user (nothing read from it).
package com.sessionm.api;

public class User {
}
