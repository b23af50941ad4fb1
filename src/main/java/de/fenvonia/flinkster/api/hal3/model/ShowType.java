/*
 * Four constants with no data of their own; only their names and order tell them apart.
 */
package de.fenvonia.flinkster.api.hal3.model;

/**
 * What a vehicle entry stands for, from its "showType" field.
 */
public enum ShowType {
    Vehicle, Pool, PoolVehicle, PoolVirtualVehicle
}
