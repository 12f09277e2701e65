/*
 * Base class holding a single line-type string, shared by the Line* bean classes that extend it.
 */
package com.DORLAVIO.biaori.bean;

import java.io.Serializable;

/**
 * 行的基础类
 *
 */
public class BaseLineObject implements Serializable {

    private static final long serialVersionUID = -2694466286107046470L;
	private String linetype;

	public String getLinetype() {
		return this.linetype;
	}

	public void setLinetype(String aLinetype){
		this.linetype = aLinetype;
	}
}
