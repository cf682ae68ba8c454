package com.googlecode.mimevel.exactcover;

/**
 * A one in the matrix, linked to its neighbours in its row and in its column (dancing links).
 * A column's header is a node too.
 */
class ExactCoverNode {
    ExactCoverNode left = this, right = this, up = this, down = this;
    ExactCoverColumn column;
    ExactCoverRow row;
}
