/*
 * One chat message: a role and its text content.
 */
package com.openai.api.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class MessageDTO implements Serializable {

    private String role;

    private String content;
}
