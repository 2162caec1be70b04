/*
 * An immutable user of five strings; the constructor without arguments gives a user whose fields
 * are all empty.
 */
package cn.m4399.operate;

/**
 * The user handed to the game's listeners.
 */
public class User {
    private final String uid;
    private final String name;
    private final String nick;
    private final String state;
    private final String server;

    public User() {
        this("", "", "", "", "");
    }

    /**
     * The arguments are kept as given, nulls included; nothing is checked.
     */
    public User(String uid, String name, String nick, String state, String server) {
        this.uid = uid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.server = server;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getState() {
        return state;
    }

    public String getServer() {
        return server;
    }

    @Override
    public String toString() {
        // state is left out of the text, so two users that differ only in state print alike.
        return "User{uid='" + uid + "', name='" + name + "', nick='" + nick + "', server='" + server + "'}";
    }
}
