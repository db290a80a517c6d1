/*
 * Member-less interface, usable only as a marker type by other code.
 */
package com.openai.api.validation;

public interface AddGroup {
}
