// Stand-in for Google sign-in and Play Games sign-in (not the project's own code). No Google
// service is reached: it signs in one local account of its own, with a stable id, name and token,
// and answers on the main thread. A test or the console's google cancel sets refuseNext to make
// the next sign-in fail as if the user cancelled it. Prints "google: ..." lines.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static boolean refuseNext = false;
    private static final GoogleSignInAccount LOCAL_ACCOUNT =
            new GoogleSignInAccount("108000000000000000001", "Local Google User", "google-id-token-108000000000000000001");
    private static GoogleSignInAccount sAccount = null;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Held only in memory here, where Google sign-in also gives back the last account after a
        // restart.
        return sAccount;
    }

    /** Signs in the local account, with the Play Games scope when games is true. */
    public static void signIn(Context context, final boolean games, final OnCompleteListener<GoogleSignInAccount> listener) {
        final boolean refuse = refuseNext;
        refuseNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (refuse) {
                    System.out.println("google: sign-in cancelled");
                    listener.onComplete(new Task<GoogleSignInAccount>(null, new Exception("Google sign-in was cancelled.")));
                    return;
                }
                sAccount = LOCAL_ACCOUNT;
                System.out.println("google: signed in " + sAccount.getId() + (games ? " (play games)" : ""));
                listener.onComplete(new Task<GoogleSignInAccount>(sAccount, null));
            }
        });
    }

    public static void signOut(Context context) {
        // Signs out at once and returns nothing, where Google's sign-in client signs out
        // asynchronously and reports through a Task.
        sAccount = null;
        System.out.println("google: signed out");
    }

    /** The Play Games player of the signed-in account; fails when no one is signed in. */
    public static void getCurrentPlayer(Context context, final OnCompleteListener<Player> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sAccount == null) {
                    listener.onComplete(new Task<Player>(null, new Exception("Not signed in.")));
                    return;
                }
                listener.onComplete(new Task<Player>(new Player(sAccount.getId(), sAccount.getDisplayName()), null));
            }
        });
    }
}
