package com.ixtato.paike.entity;

import java.util.List;

/**
 * A province of the address list, with its districts.
 */
public class Province {
	private String name;
	private List<District> district;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<District> getDistrict() {
		return district;
	}

	public void setDistrict(List<District> district) {
		this.district = district;
	}
}
