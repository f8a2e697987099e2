/*
 * Serializable holder of a single private int status, which is 0 until assigned.
 */
package com.cynolor.kquestions.entity;

import java.io.Serializable;

public class UPQINIUResult implements Serializable{

 private int status;
}
