/* Stand-in (see FirebaseDatabase): why a read failed. The in-memory tree never fails a read. */
package com.google.firebase.database;

public class DatabaseError {
}
