package com.dorvotia.common.model;

/**
 * Answer to a block request; only the error envelope is defined.
 */
public class BlockResponse extends ApiResponse {
}
