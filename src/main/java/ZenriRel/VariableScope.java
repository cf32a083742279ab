package ZenriRel;

// The variables a connection keeps across the pages of its queries (query locators, parent rows); one per connection, used as the key of ConfigParser's cache.
public final class VariableScope {
}
