/*
 * Stand-in for the like-button library's listener (no registry serves that library): told when a
 * LikeButton is tapped into the liked or the unliked state.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
