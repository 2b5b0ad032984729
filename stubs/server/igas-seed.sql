-- Seed data of the iGas stand-in server (stubs/server/IGasServer): a couple of stations and
-- terminals (one inactive), cards of tipo AP, EL and OP, products, vehicles with and without quota
-- and one with extra counters, and vouchers.
CREATE TABLE tbl_estaciones (station_id VARCHAR(10) PRIMARY KEY, nombre VARCHAR(60), tiempo_inactividad INT,
    block_odometro VARCHAR(5), block_cuota VARCHAR(5), show_hint VARCHAR(5), receipt_deliver VARCHAR(20),
    valor_igual_vales VARCHAR(5));
INSERT INTO tbl_estaciones VALUES ('1', 'Estacion Central', 30, 'true', 'true', 'true', 'printer', 'false');
INSERT INTO tbl_estaciones VALUES ('2', 'Estacion Norte', 0, 'false', 'false', 'true', 'none', 'false');

CREATE TABLE tbl_terminales (terminal_id VARCHAR(40) PRIMARY KEY, station_id VARCHAR(10), activo INT,
    despachador VARCHAR(20));
INSERT INTO tbl_terminales VALUES ('a1b2c3d4e5f60718', '1', 1, NULL);
INSERT INTO tbl_terminales VALUES ('ffee000011112222', '2', 0, NULL);

CREATE TABLE tbl_cards (refid VARCHAR(20) PRIMARY KEY, elemento VARCHAR(20), tipo VARCHAR(2),
    descrip VARCHAR(60), activo INT);
INSERT INTO tbl_cards VALUES ('AP100', 'AP100', 'AP', 'Mario Lopez', 1);
INSERT INTO tbl_cards VALUES ('AP200', 'AP200', 'AP', 'Ana Ruiz', 0);
INSERT INTO tbl_cards VALUES ('EL-HB010', 'HB010', 'EL', 'Camion HB010', 1);
INSERT INTO tbl_cards VALUES ('EL-HB020', 'HB020', 'EL', 'Pickup HB020', 1);
INSERT INTO tbl_cards VALUES ('EL-TR300', 'TR300', 'EL', 'Tractor TR300', 1);
INSERT INTO tbl_cards VALUES ('04A1B2C3', 'HB020', 'EL', 'Pickup HB020 (NFC)', 1);
INSERT INTO tbl_cards VALUES ('OP500', 'OP500', 'OP', 'Luis Perez', 1);

CREATE TABLE tbl_productos (product_id VARCHAR(10) PRIMARY KEY, descripcion VARCHAR(40), unidad_medida VARCHAR(10));
INSERT INTO tbl_productos VALUES ('D', 'Diesel', 'GAL');
INSERT INTO tbl_productos VALUES ('R', 'Regular', 'GAL');

CREATE TABLE tbl_vehiculos (ot VARCHAR(20) PRIMARY KEY, descrip VARCHAR(60), odometro DECIMAL(12, 1),
    gals DECIMAL(10, 2), accgals DECIMAL(10, 2), acccount INT, tiene_cuota INT, cuota DECIMAL(10, 2),
    cuota_cant INT, vence VARCHAR(10), txtum VARCHAR(10), txtcnt VARCHAR(10), contacc INT,
    galsacc DECIMAL(10, 2), otros1 VARCHAR(100));
INSERT INTO tbl_vehiculos VALUES ('HB010', 'Camion Volvo', 12000, 0, 0, 0, 1, 80, 3, '2026-12-31', 'GAL', 'KM', 0, 0, '');
INSERT INTO tbl_vehiculos VALUES ('HB020', 'Pickup Toyota', 5400, 0, 0, 0, 0, 0, 0, '', 'GAL', 'KM', 0, 0, '');
INSERT INTO tbl_vehiculos VALUES ('TR300', 'Tractor John Deere', 800, 0, 0, 0, 0, 0, 0, '', 'GAL', 'HR', 0, 0, ',Horas:120');

-- The company's stored procedure sp_AndroidVehiculos: the 15 columns of the app's vehiculos table.
CREATE VIEW sp_AndroidVehiculos AS SELECT ot, descrip, odometro, gals, accgals, acccount, tiene_cuota, cuota,
    cuota_cant, vence, txtum, txtcnt, contacc, galsacc, otros1 FROM tbl_vehiculos;

CREATE TABLE tbl_vales (novale VARCHAR(20) PRIMARY KEY, barcode VARCHAR(30), vehiculo VARCHAR(20),
    monto DECIMAL(10, 2), fecha VARCHAR(10), vence VARCHAR(10), usado INT);
INSERT INTO tbl_vales VALUES ('1001', 'V-1001', 'HB010', 20, '2026-12-01', '2026-12-31', 0);
INSERT INTO tbl_vales VALUES ('1002', 'V-1002', 'HB020', 15, '2026-12-01', '2026-12-31', 0);
INSERT INTO tbl_vales VALUES ('1003', 'V-1003', 'HB010', 10, '2026-11-01', '2026-11-30', 1);

CREATE TABLE tbl_despachos (syncid INT AUTO_INCREMENT PRIMARY KEY, hhid VARCHAR(10), transaccion VARCHAR(20),
    fechahora VARCHAR(20), estacion VARCHAR(10), despachador VARCHAR(20), parte VARCHAR(4), vehiculo VARCHAR(20),
    operador VARCHAR(60), actividad VARCHAR(200), producto VARCHAR(10), cantidad DECIMAL(10, 2),
    contador DECIMAL(12, 1), precio DECIMAL(10, 2), estado VARCHAR(4), vales VARCHAR(100), rend_vh DECIMAL(10, 2));
