// Stand-in for ActiveAndroid's Delete: starts a statement removing the rows of a Model table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, true);
    }
}
