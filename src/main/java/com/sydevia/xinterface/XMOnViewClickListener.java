package com.sydevia.xinterface;

/**
 * A listener for the views of a list row that an adapter holds (DownloadTaskAdapter); no
 * caller reports through it yet.
 */
public interface XMOnViewClickListener {
}
