/* Stand-in (see FirebaseDatabase): told the value read, or why it could not be. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
