package cn.jpush.android.api;

import java.util.Set;

/** A pending tag/alias request and whom to tell its result. */
public final class TagAliasRequest {

    public final TagAliasCallback callback;
    public final String alias;
    public final Set<String> tags;

    public TagAliasRequest(String alias, Set<String> tags, TagAliasCallback callback) {
        this.alias = alias;
        this.tags = tags;
        this.callback = callback;
    }
}
