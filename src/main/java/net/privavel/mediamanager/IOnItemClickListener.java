/*
 * Receives a chosen file's path with the clicked row's view, position and id.
 */
package net.privavel.mediamanager;

import android.view.View;

public interface IOnItemClickListener {
    void onItemClick(String fileName, View v, int position, long num);
}
